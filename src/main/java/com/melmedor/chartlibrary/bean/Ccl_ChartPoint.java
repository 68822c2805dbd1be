package com.melmedor.chartlibrary.bean;

//曲线点接口
public interface Ccl_ChartPoint
{
}
