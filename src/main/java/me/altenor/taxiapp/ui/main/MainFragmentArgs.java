/*
 * Holds the single navigation argument screenType for the main destination, kept in a raw map
 * under its key. fromBundle reads it from a Bundle and toBundle writes it back, and both fall back
 * to "rent" when the key is absent. Builder makes an instance from nothing or from a copy of an
 * existing one. equals and hashCode look only at screenType.
 */
package me.altenor.taxiapp.ui.main;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

@SuppressWarnings({"unchecked", "UnusedDeclaration"})
public class MainFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private MainFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private MainFragmentArgs(@NonNull HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static MainFragmentArgs fromBundle(@NonNull Bundle bundle) {
    MainFragmentArgs result = new MainFragmentArgs();
    bundle.setClassLoader(MainFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("screenType")) {
      String screenType;
      // A key that is present but holds null is rejected rather than replaced by the default.
      screenType = bundle.getString("screenType");
      if (screenType == null) {
        throw new IllegalArgumentException("Argument \"screenType\" is marked as non-null but was passed a null value.");
      }
      result.arguments.put("screenType", screenType);
    } else {
      // Absent key: for example, an empty Bundle gives getScreenType() == "rent".
      result.arguments.put("screenType", "rent");
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getScreenType() {
    // Returns null only for a Builder-made instance whose setter was never called, since that path
    // skips the default.
    return (String) arguments.get("screenType");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("screenType")) {
      String screenType = (String) arguments.get("screenType");
      __result.putString("screenType", screenType);
    } else {
      __result.putString("screenType", "rent");
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    MainFragmentArgs that = (MainFragmentArgs) object;
    // A Builder-made instance with no screenType differs from a fromBundle one holding "rent",
    // although both write "rent" in toBundle.
    if (arguments.containsKey("screenType") != that.arguments.containsKey("screenType")) {
      return false;
    }
    if (getScreenType() != null ? !getScreenType().equals(that.getScreenType()) : that.getScreenType() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Hash is 31 * 1 plus the string's hash, or 31 when the value is missing.
    result = 31 * result + (getScreenType() != null ? getScreenType().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "MainFragmentArgs{"
        + "screenType=" + getScreenType()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull MainFragmentArgs original) {
      // Copies the entries, so later setter calls on the Builder leave the original untouched.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public MainFragmentArgs build() {
      // The constructor copies the map, so setting values after build does not change instances
      // already built.
      MainFragmentArgs result = new MainFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setScreenType(@NonNull String screenType) {
      if (screenType == null) {
        throw new IllegalArgumentException("Argument \"screenType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("screenType", screenType);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getScreenType() {
      return (String) arguments.get("screenType");
    }
  }
}
