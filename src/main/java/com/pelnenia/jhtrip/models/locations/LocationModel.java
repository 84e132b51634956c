package com.pelnenia.jhtrip.models.locations;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位 Service
 */
public class LocationModel {

    private static LocationModel mInstance;

    private LocationClient mLocationClient;
    private BDLocation mLocation;
    private BDAbstractLocationListener mLocationListener = new LyxLocationListener();

    private LocationModel(Context context) {
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(mLocationListener);

        //设置定位参数, 在定位() 之前, 对另一定位客户端的参数进行设置, 客户端参数设置将一直沿用在定位客户端中. 在配置了参数的定位客户端, 调用() 之前, 必须先设置参数.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选, 设置定位模式, 默认高精度 LocationMode.Hight_Accuracy: 高精度;  LocationMode. Battery_Saving: 低功耗;  LocationMode. Device_Sensors: 仅使用设备;
        // 1000 ms gives a new location every second while started; 0 would mean a single fix.
        option.setScanSpan(1000);//可选, 设置发起定位请求的间隔, int 类型, 单位 ms 如果设置为 0, 则代表单次定位, 即仅定位一次, 默认为 0  如果设置非 0, 需设置 1000 ms 以上才有效
        option.setLocationNotify(true);//可选, 设置是否当 GPS 有效时按照 1S/1 次频率输出 GPS 结果, 默认 false
        option.setIgnoreKillProcess(true);//可选, 定位当 SDK 内部是一个 service, 并放到了独立进程. 设置是否在 stop 的时候杀死这个进程, 默认 true, 定位 SDK 内部是一个 SERVICE, 并放到了独立进程 设置是否在 stop 的时候杀死这个进程, 默认(建议) 不杀死, 即 setIgnoreKillProcess(true)
        option.SetIgnoreCacheException(false);//可选, 设置是否收集 Crash 信息, 默认收集, 即参数为 false
        mLocationClient.setLocOption(option);
    }

    public static void initialize(Context context) {
        if (mInstance == null) {
            mInstance = new LocationModel(context);
        }
    }

    public static LocationModel getInstance() {
        if (mInstance == null) {
            throw new AssertionError("location service must init first!");
        }

        return mInstance;
    }

    /**
     * 开始定位
     */
    public void startGps() {
        // getLocation() stays null until the first callback after start().
        mLocationClient.start();
    }

    /**
     * 停止定位
     */
    public void stopGps() {
        // The listener is removed here and only the constructor registers it, so a later
        // startGps() delivers nothing to this model.
        if (mLocationClient != null) {
            //移除事件监听
            mLocationClient.unRegisterLocationListener(mLocationListener);
        }
        mLocationClient.stop();

    }

    public BDLocation getLocation() {
        return mLocation;
    }

    public class LyxLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each callback replaces the stored location, whatever its result.
            mLocation = location;
        }

    }

}
