/*
 * Activity subclass that takes all its behavior from BaseActivity and adds none.
 */
package com.example.wms

import com.example.config.BaseActivity

class MainActivity : BaseActivity()
