// Stand-in for the Baidu map SDK's com.baidu.mapapi.favorite.FavoriteManager (keeps no favourites).
package com.baidu.mapapi.favorite;

public class FavoriteManager {
    private static final FavoriteManager instance = new FavoriteManager();

    public static FavoriteManager getInstance() {
        return instance;
    }

    public void init() {
    }

    public void destroy() {
    }
}
