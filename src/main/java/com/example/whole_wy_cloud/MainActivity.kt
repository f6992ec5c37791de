/*
 * Activity subclass that takes all its behavior from BaseActivity and adds none.
 */
package com.example.whole_wy_cloud

import com.example.config.BaseActivity

class MainActivity : BaseActivity()
