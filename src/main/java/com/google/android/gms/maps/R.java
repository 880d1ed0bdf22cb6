package com.google.android.gms.maps;

public final class R {
	
	private R() {
	}
	
	public static final class attr {
		
		private attr() {
		}
		
        public static final int ambientEnabled = 2130968634;
        public static final int backgroundColor = 2130968660;
        public static final int cameraBearing = 2130968774;
        public static final int cameraMaxZoomPreference = 2130968775;
        public static final int cameraMinZoomPreference = 2130968776;
        public static final int cameraTargetLat = 2130968777;
        public static final int cameraTargetLng = 2130968778;
        public static final int cameraTilt = 2130968779;
        public static final int cameraZoom = 2130968780;
        public static final int latLngBoundsNorthEastLatitude = 2130969317;
        public static final int latLngBoundsNorthEastLongitude = 2130969318;
        public static final int latLngBoundsSouthWestLatitude = 2130969319;
        public static final int latLngBoundsSouthWestLongitude = 2130969320;
        public static final int liteMode = 2130969416;
        public static final int mapColorScheme = 2130969421;
        public static final int mapId = 2130969422;
        public static final int mapType = 2130969423;
        public static final int uiCompass = 2130969984;
        public static final int uiMapToolbar = 2130969985;
        public static final int uiRotateGestures = 2130969986;
        public static final int uiScrollGestures = 2130969987;
        public static final int uiScrollGesturesDuringRotateOrZoom = 2130969988;
        public static final int uiTiltGestures = 2130969989;
        public static final int uiZoomControls = 2130969990;
        public static final int uiZoomGestures = 2130969991;
        public static final int useViewLifecycle = 2130969999;
        public static final int zOrderOnTop = 2130970032;
    }
	
	public static final class id {
		
		private id() {
		}
		
		public static final int dark = 2131296785;
        public static final int follow_system = 2131297699;
        public static final int hybrid = 2131297810;
        public static final int light = 2131297947;
        public static final int none = 2131299130;
        public static final int normal = 2131299131;
        public static final int satellite = 2131299450;
        public static final int terrain = 2131299871;
    }
	
	public static final class styleable {
		
		private styleable() {
		}
		
		public static final int[] MapAttrs;
		
		public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_backgroundColor = 1;
        public static final int MapAttrs_cameraBearing = 2;
        public static final int MapAttrs_cameraMaxZoomPreference = 3;
        public static final int MapAttrs_cameraMinZoomPreference = 4;
        public static final int MapAttrs_cameraTargetLat = 5;
        public static final int MapAttrs_cameraTargetLng = 6;
        public static final int MapAttrs_cameraTilt = 7;
        public static final int MapAttrs_cameraZoom = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
        public static final int MapAttrs_liteMode = 13;
        public static final int MapAttrs_mapColorScheme = 14;
        public static final int MapAttrs_mapId = 15;
        public static final int MapAttrs_mapType = 16;
        public static final int MapAttrs_uiCompass = 17;
        public static final int MapAttrs_uiMapToolbar = 18;
        public static final int MapAttrs_uiRotateGestures = 19;
        public static final int MapAttrs_uiScrollGestures = 20;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 21;
        public static final int MapAttrs_uiTiltGestures = 22;
        public static final int MapAttrs_uiZoomControls = 23;
        public static final int MapAttrs_uiZoomGestures = 24;
        public static final int MapAttrs_useViewLifecycle = 25;
        public static final int MapAttrs_zOrderOnTop = 26;
        
        static {
        	MapAttrs = new int[]{2130968634, 2130968660, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130969317, 2130969318, 2130969319, 2130969320, 2130969416, 2130969421, 2130969422, 2130969423, 2130969984, 2130969985, 2130969986, 2130969987, 2130969988, 2130969989, 2130969990, 2130969991, 2130969999, 2130970032};
        }
    }
	
}
