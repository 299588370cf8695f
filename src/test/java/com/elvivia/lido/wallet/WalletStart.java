/*
 * A single run that checks nothing: it opens the wallet for the chosen phone, prints what the home
 * reads and renders it to a PNG.
 */
package com.elvivia.lido.wallet;

import android.app.Activity;

import com.elvivia.lido.Screens;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the wallet SDK under Robolectric, as a host starts it: an Intent to BrasadexPayMain with the extras usrMap
 * (the user's phone, system property start.phone, default 张三's) and merId. Prints the texts of the wallet's home and
 * saves a PNG under target/. The gateway is the one lido.payServer points at (started as a process by start.sh);
 * unset, it starts the gateway stand-in itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletStart {

    @Test
    public void start() throws Exception {
        // With an outside gateway set, Wallet.gateway stays null, so nothing here can read SMS
        // codes from it.
        if (System.getProperty("lido.payServer") == null) Wallet.gateway();
        Activity main = Wallet.open(System.getProperty("start.phone", Wallet.ZHANG));
        System.out.println("== " + main.getClass().getName() + "\n" + Screens.texts(main.getWindow().getDecorView()));
        // NATIVE graphics mode lets Robolectric draw the activity into real pixels for the PNG.
        Screens.savePng(main, new File("target/start-" + main.getClass().getSimpleName() + ".png"));
    }
}
