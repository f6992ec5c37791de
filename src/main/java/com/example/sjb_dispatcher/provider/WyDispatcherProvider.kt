/*
 * Subclasses FileProvider with no changes, giving a separate class name to register as a provider.
 */
package com.example.sjb_dispatcher.provider

import androidx.core.content.FileProvider

class WyDispatcherProvider : FileProvider() {
}
