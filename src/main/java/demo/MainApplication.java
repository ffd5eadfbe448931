/*
 * Initializes the FN SDK with the Application when the process's application is created.
 */
package demo;

import android.app.Application;

import com.fensatec.FNApplication;

public class MainApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();

    FNApplication.onApplicationCreate(this);
  }
}
