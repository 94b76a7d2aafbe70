/*
 * Subclasses FileProvider without changes, so it behaves exactly like FileProvider.
 */
package com.tordetia.Invoicecreator.Providers;

import androidx.core.content.FileProvider;

public class CustomProvider  extends FileProvider {

}
