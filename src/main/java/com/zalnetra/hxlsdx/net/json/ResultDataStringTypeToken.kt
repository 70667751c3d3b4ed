package com.zalnetra.hxlsdx.net.json

import cn.sinata.xldutils_kotlin.data.ResultData
import com.google.gson.reflect.TypeToken

/**
 * 这个 TypeToken 用于，转换为 [cn.sinata.xldutils_kotlin.data.ResultData]<[String]>
 */
internal class ResultDataStringTypeToken : TypeToken<ResultData<String?>?>()
