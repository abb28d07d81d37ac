package com.dz.module_home.bean

/** Reply of the weather service (v3/weather/weatherInfo): the live weather of the asked city. */
class GetWeatherInfoResponse(val lives: List<Weather>)
