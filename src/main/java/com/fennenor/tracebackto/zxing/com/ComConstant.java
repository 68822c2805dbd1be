/*
 * Builds every backend URL from a single base, SERVER, which is read from the system property
 * "tracebackto.server" and falls back to a local address on port 8088. Callers append their own
 * paths or query strings; for example, CaptureActivity adds "/active?id=…" to phoenix_url_product.
 * SERVER is read once, when the class is initialised, so changing the property afterwards has no
 * effect on any of the URLs.
 */
package com.fennenor.tracebackto.zxing.com;

/**
 * Backend addresses. The server is set by the system property "tracebackto.server"
 * (default: this machine, port 8088); every member ends without "/" or "?".
 */
public class ComConstant {

    /**
     * The other constants are computed from this value in the same static initialisation.
     */
    public static final String SERVER = System.getProperty("tracebackto.server", "http://127.0.0.1:8088");

    public static final String URL_Version = SERVER + "/api/version";
    public static final String phoenix_url_logoin = SERVER + "/auth/local";
    public static final String phoenix_url_usersme = SERVER + "/api/users/me";
    public static final String phoenix_url_usersedit = SERVER + "/api/users";
    public static final String phoenix_url_code = SERVER + "/api/users/code";
    public static final String phoenix_url_forgetpwd = SERVER + "/api/users/forgetpwd";
    public static final String phoenix_url_traceinfos = SERVER + "/api/traceinfos";
    public static final String phoenix_url_imgmng = SERVER + "/api/images";
    public static final String phoenix_url_imgdel = SERVER + "/api/images/del";
    public static final String phoenix_url_imgupload = SERVER + "/api/images/upload";
    public static final String phoenix_url_activesOfProduct = SERVER + "/api/actives/ofProduct";
    public static final String phoenix_url_activesSumms = SERVER + "/api/actives/summs";
    public static final String phoenix_url_summByProduct = SERVER + "/api/actives/summByProduct";
    public static final String phoenix_url_product = SERVER + "/product";
    public static final String phoenix_url_delete = SERVER + "/product/delete";
    public static final String phoenix_url_templatelist = SERVER + "/template/list";
    public static final String phoenix_url_productlist = SERVER + "/product/list";
    public static final String phoenix_url_qrcodes = SERVER + "/api/qrcodes";
    public static final String phoenix_url_whites = SERVER + "/api/whites";
    public static final String URL_Price = SERVER + "/priceServer/price";
}
