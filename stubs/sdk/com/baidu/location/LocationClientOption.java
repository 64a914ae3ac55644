// Stand-in for the Baidu location SDK: the options of a LocationClient. The stand-in always gives a
// single fix from its setting, so the options change nothing.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    public void setLocationMode(LocationMode mode) { }

    public void setCoorType(String coorType) { }

    public void setScanSpan(int scanSpan) { }

    public void setIsNeedAddress(boolean b) { }

    public void setOpenGps(boolean b) { }

    public void setLocationNotify(boolean b) { }

    public void setIsNeedLocationDescribe(boolean b) { }

    public void setIsNeedLocationPoiList(boolean b) { }

    public void setIgnoreKillProcess(boolean b) { }

    public void SetIgnoreCacheException(boolean b) { }

    public void setEnableSimulateGps(boolean b) { }
}
