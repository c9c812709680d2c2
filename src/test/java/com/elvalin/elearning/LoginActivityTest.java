package com.elvalin.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LmsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logsInWithASeededUser() throws Exception {
        LoginActivity login = TestSupport.login("hoa.nguyen", "hoa123");
        assertNotNull(Application.getInstance().access_token);
        assertEquals("hoa.nguyen", Application.getInstance().currentUser.getUserName());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
