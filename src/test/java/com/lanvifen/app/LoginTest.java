package com.lanvifen.app;

import com.lanvifen.app.application.ResourceLoader;
import com.lanvifen.app.ui.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logInOpensTheMainScreenWithThatUser() throws Exception {
        Screens.server();
        MainActivity main = Screens.loginToMain("7011234567", "secret");
        assertEquals("7011234567", ResourceLoader.getUser().getPhone());
        System.out.println(Screens.texts(main.getWindow().getDecorView()));
    }
}
