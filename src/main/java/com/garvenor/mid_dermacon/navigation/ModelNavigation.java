/*
 * Holds one navigation row: an icon resource id, a label and a cart-count string, of which only
 * the count can change later.
 */
package com.garvenor.mid_dermacon.navigation;

public class ModelNavigation {
    int icon;
    String name;
    /**
     * Must not be null, since the adapter calls equals on it.
     */
    String cart_count;
    public ModelNavigation(int icon, String name,String cart_count) {
        this.icon = icon;
      this.name = name;
      this.cart_count = cart_count;
    }

  public void setCart_count(String cart_count) {
    this.cart_count = cart_count;
  }

  public int getIcon() {
    return icon;
  }

    public String getName() {
      return name;
    }

  public String getCart_count() {
    return cart_count;
  }
}
