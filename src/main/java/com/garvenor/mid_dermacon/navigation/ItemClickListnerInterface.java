/*
 * Callback that receives the list position of a tapped navigation row.
 */
package com.garvenor.mid_dermacon.navigation;

public interface ItemClickListnerInterface {
  void onClick(int pos);
}
