/*
 * An empty FileProvider subclass; every behaviour comes from the FileProvider base class.
 */
package com.example.flutter_mlscompany

import androidx.core.content.FileProvider

class MlsProvider : FileProvider() {
}
