/*
 * Integer result codes shared by the SDK. Success is -1 and every other code is positive, grouped
 * by hex block: 0x00x general, 0x1xx location, 0x2xx city search, 0x3xx initialisation and 0x4xx
 * update.
 */
package com.renrafen.lib.weatherdata.interf;

public interface IResultCode {

    int RESULT_CODE_ERROR_UNKNOWN = 0x00000001;
    int RESULT_CODE_ERROR_API = 0x00000002;//API错误,传递的参数错误等
    int RESULT_CODE_ERROR_NET = 0x00000003;//网络错误,请求超时等

    int RESULT_CODE_SUC = -1;//操作执行成功


    ///////////////LocationController//////////////////
    int RESULT_CODE_ERROR_LOCATION_LOCAL = 0x00000101;//本地定位管理器的错误

    ///////////////CityWeatherInit//////////////////
    //初始化LocatoinController和WeatherController
    int RESULT_CODE_INIT_NO_CONTEXT = 0x00000301;//没有传递context
    /**
     * Aliases the general success value -1, so comparing against either constant gives the same
     * match.
     */
    int RESULT_CODE_INIT_SUC = RESULT_CODE_SUC;//初始化成功
    int RESULT_CODE_INIT_LOCATION_SUC = 0x00000302;//初始化Location成功
    int RESULT_CODE_INIT_LOCATION_ERROR = 0x00000303;//初始化Location失败
    int RESULT_CODE_INIT_LOCATION_WEATHER_SUC = 0x00000304;//初始化Location对应的城市的天气成功
    int RESULT_CODE_INIT_LOCATION_WEATHER_ERROR = 0x00000305;//初始化Location对应的城市的天气失败
    int RESULT_CODE_INIT_ALL_EWEATHER_ING = 0x00000306;//Location和天气初始化成功,全部数据初始化过程中
    int RESULT_CODE_INIT_ALL_EWEATHER_SUC = 0x00000307;//城市元信息初始化成功

    ///////////////WeatherUpdateController//////////////////
    //更新所有的weatherData
    int RESULT_CODE_UPDATE_UNKNOWN = 0x00000400;//更新失败,未知
    int RESULT_CODE_UPDATE_LOCATION_ERROR = 0x00000401;//location更新失败
    int RESULT_CODE_UPDATE_WEATHER_ERROR = 0x00000402;//weatherData更新失败

    int RESULT_CODE_CITY_SEARCH_ERROR = 0x00000201;//城市搜索失败
}
