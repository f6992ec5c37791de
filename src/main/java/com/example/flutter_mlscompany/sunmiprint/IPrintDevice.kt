/*
 * Contract for a printer backend: connect first, then print models, then disconnect.
 */
package com.example.flutter_mlscompany.sunmiprint

import android.content.Context

interface IPrintDevice {
    fun connect(context: Context)

    fun print(printModel: IPrintModel)

    fun disconnect(context: Context)
}
