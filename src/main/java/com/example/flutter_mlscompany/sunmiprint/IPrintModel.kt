/*
 * A payload that writes its own content to the printer.
 */
package com.example.flutter_mlscompany.sunmiprint

interface IPrintModel {
    fun print()
}
