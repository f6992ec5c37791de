/*
 * An empty FileProvider subclass that takes all of its behaviour from the FileProvider base class.
 */
package com.example.flutter_copperboss

import androidx.core.content.FileProvider

class CopperBossProvider : FileProvider(){

}
