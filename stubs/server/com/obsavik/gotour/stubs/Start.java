package com.obsavik.gotour.stubs;

import android.content.Intent;

import com.obsavik.gotour.activity.HomeActivity;
import com.obsavik.gotour.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The app's start (README): with the server stand-in up, the launcher activity goes through its
 * real lifecycle, loads the communities and opens the home screen by its own intent; the home
 * screen's visible texts are printed and its picture is written to target/home.png.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {
    @Test
    public void start() throws Exception {
        StubServer.start();
        LauncherActivity launcher = Phone.launch();
        // Here startActivity only records the intent, and a phone would open it itself.
        Intent next = Phone.nextStarted();
        HomeActivity home = Phone.open(next);
        Phone.idle(1000);
        System.out.println("HOME SCREEN: " + Phone.texts(home.getWindow().getDecorView()));
        File png = new File("target/home.png");
        Phone.screenshot(home, png);
        System.out.println("HOME SCREEN PICTURE: " + png.getAbsolutePath());
    }
}
