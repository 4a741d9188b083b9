package com.evreren.widget.jianguo

/**
 * One entry of the built-in image grid in ClockFragment. The name, such as "电量1_3", tells
 * fragment1Adapter which scheme and which image it stands for.
 */
class fragment1(val name: String)
