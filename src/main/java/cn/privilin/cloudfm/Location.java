/*
 * Wraps a Baidu location client to get one location fix and pass it to a caller's Handler. The
 * constructor builds the client and registers the listener. startLocation applies the options and
 * starts the client unless it is already running. The listener copies each non-null fix into the
 * shared LocationItem singleton, posts an OK message carrying it, and then stops the client, so
 * each start yields one OK message. A null fix posts an error message with an empty bundle and
 * leaves the client running.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.bean.LocationItem;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class Location {
	/**
	 * Value of msg.what on every message this class posts; arg1 then holds MSG_ARG1_OK (0) on
	 * success or MSG_ARG1_ERROR (-1) on a null fix.
	 */
	public static final int MSG_WHAT_LOCATION = 800;
	public static final int MSG_ARG1_OK = 0; 
	public static final int MSG_ARG1_ERROR = -1; 
	
	private Handler mHandler;
	private Context mContext;

	//定位相关 
	private LocationClient mLocationClient = null; 
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * createLocation registers it.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	
	public Location(Context context, Handler handler){
		// The client is built before mHandler is assigned; the listener reads mHandler only when a
		// result arrives, which needs startLocation first.
		createLocation(context);
		mHandler = handler;
		mContext = context;
	}
	
	public void startLocation(){
		LogUtils.DebugLog("Location.startLocation");
		// A running client is left alone, so repeated calls neither re-apply options nor restart
		// it.
		if (mLocationClient.isStarted()) {
			LogUtils.DebugLog("Location.startLocation isStarted");
			return;
		}
		// Options are set again on every start, always before start() so the new client run uses
		// them.
		setLocationOption();
		mLocationClient.start(); 
	}
	
	public void stopLocation(){
		LogUtils.DebugLog("Location.stopLocation");
		// Also called by the listener after a successful fix, which ends the 500 ms polling.
		mLocationClient.stop();
	}
	
	/*****
	 * 
	 * 初始化location
	 *
	 */
	private void createLocation(Context context) {
		// The client holds the application context rather than the context passed in.
		mLocationClient = new LocationClient(context.getApplicationContext()); 
		mLocationClient.registerLocationListener( myListener ); //注册监听函数
	}

	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 设置是否使用gps，此处不使用
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// Polls every 500 ms; because the listener returns without stopping on a null fix,
		// requests repeat until a non-null fix arrives.
		option.setScanSpan(500);// 设置发起定位请求的间隔时间为500ms
		mLocationClient.setLocOption(option);
	}
	/***
	 * 
	 * 接收定位结果消息
	 *
	 */

	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtils.DebugLog("loc onReceiveLocation location" + location);
			// The error message has an empty bundle, so receivers must check arg1 before reading
			// "locationitem".
			if (location == null) {
				if (mHandler != null) {
		   			 Message msg = new Message();
		   			 msg.what = MSG_WHAT_LOCATION;
		   			 Bundle bd = new Bundle();
		   			 msg.arg1 = MSG_ARG1_ERROR;
		   			 msg.setData(bd);
		   			 mHandler.sendMessage(msg);
		   		 }
				return;
			}
			
			// One shared instance is overwritten on each fix, so every reader of the singleton
			// sees the latest values.
			LocationItem item = LocationItem.getInstance();
			item.setTime(location.getTime());
			item.setLocType(location.getLocType());
			item.setLatitude(location.getLatitude());
			item.setLongitude(location.getLongitude());
			item.setRadius(location.getRadius());
			// Address fields are written only for network fixes; for other fix types the singleton
			// keeps the address from an earlier fix.
			if (location.getLocType() == BDLocation.TypeNetWorkLocation){
				item.setProvince(location.getProvince());
				item.setCity(location.getCity());
				item.setDistrict(location.getDistrict());
				item.setAddrStr(location.getAddrStr());
				LogUtils.d( "MyLocationListenner " + location.getProvince() + " " + location.getCity() + " " + location.getAddrStr() );
			}
			
			item.printMe();
			
			if (mHandler != null) {
	   			 Message msg = new Message();
	   			 msg.what = MSG_WHAT_LOCATION;
	   			 Bundle bd = new Bundle();
	   			 msg.arg1 = MSG_ARG1_OK;
	   			 // Receivers read the fix under the key "locationitem".
	   			 bd.putSerializable("locationitem", item);
	   			 msg.setData(bd);
	   			 mHandler.sendMessage(msg);
	   		 }
			// Stopping here makes one startLocation call deliver at most one OK message.
			stopLocation();
		}
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			LogUtils.DebugLog("loc onReceivePoi location" + poiLocation);
			if (poiLocation == null){
				return ;
			}
			StringBuffer sb = new StringBuffer(256);
			sb.append("Poi time : ");
			sb.append(poiLocation.getTime());
			sb.append("\nerror code : ");
			sb.append(poiLocation.getLocType());
			sb.append("\nlatitude : ");
			sb.append(poiLocation.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(poiLocation.getLongitude());
			sb.append("\nradius : ");
			sb.append(poiLocation.getRadius());
			if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation){
				sb.append("\naddr : ");
				sb.append(poiLocation.getAddrStr());
			} 
			if(poiLocation.hasPoi()){
				sb.append("\nPoi:");
				sb.append(poiLocation.getPoi());
			}else{				
				sb.append("noPoi information");				
			}
			LogUtils.DebugLog("loc2=" + sb.toString());
		}
	}
}
