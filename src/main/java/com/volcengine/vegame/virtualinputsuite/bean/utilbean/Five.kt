package com.volcengine.vegame.virtualinputsuite.bean.utilbean

/**
 * Positional holder for five values; the last component is named five, so destructuring order
 * matters more than names.
 */
data class Five<A, B, C, D, E>(val first: A, val second: B, val third: C, val fourth: D, val five: E)
//A	定义一个泛型参数,用于表示第一个值的类型。
//B	定义一个泛型参数,用于表示第二个值的类型。
//C	定义一个泛型参数,用于表示第三个值的类型。
//D	定义一个泛型参数,用于表示第四个值的类型。
//E	定义一个泛型参数,用于表示第五个值的类型。
//first	定义一个成员变量,用于存储第一个值。
//second	定义一个成员变量,用于存储第二个值。
//third	定义一个成员变量,用于存储第三个值。
//fourth	定义一个成员变量,用于存储第四个值。
//five	定义一个成员变量,用于存储第五个值。
