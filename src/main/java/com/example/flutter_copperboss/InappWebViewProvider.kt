/*
 * An empty FileProvider subclass; file sharing comes entirely from the inherited FileProvider
 * implementation.
 */
package com.example.flutter_copperboss

import androidx.core.content.FileProvider

class InappWebViewProvider : FileProvider() {
}
