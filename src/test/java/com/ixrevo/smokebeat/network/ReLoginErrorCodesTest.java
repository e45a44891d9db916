/*
 * Feeds NetworkSender's server-failure handler one error body at a time and checks whether a login
 * message is queued in the message database. Every body in the table queues the login except the
 * 404 with code EX013.
 */
package com.ixrevo.smokebeat.network;

import static org.junit.Assert.assertEquals;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.network.NetworkManager;
import com.ixrevo.network.NetworkSender;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.MyApp;
import com.ixrevo.smokebeat.Until;

import ixrevo.com.comutils.bluetooth.database.MessagesDBHelper;
import ixrevo.com.comutils.bluetooth.model.SmallNetworkMessage;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Which server errors make the app log in again with its stored access user and key. */
@RunWith(AppTestRunner.class)
public class ReLoginErrorCodesTest {
    @Test
    public void everyServerErrorButEntityNotFoundQueuesALogin() throws Exception {
        NetworkManager.getInstance().setBaseUrl("http://127.0.0.1:1/"); // no server: a queued login stays queued
        // The stored access user and key are set first, since the re-login this test looks for is
        // made with them.
        Configuration.getInstance().getToken().setGeneratedAccessUser("user-42");
        Configuration.getInstance().getToken().setGeneratedAccessKey("key-42");
        MessagesDBHelper queue = MessagesDBHelper.getInstance(MyApp.instance);
        String[][] cases = {
                {"{\"httpStatus\":\"401\",\"exceptionCode\":\"EX035\"}", "login"},    // token expired
                {"{\"httpStatus\":\"403\",\"exceptionCode\":\"EX018\"}", "login"},    // any other code
                {"{\"httpStatus\":\"500\"}", "login"},                                 // no code
                {"{\"exceptionCode\":\"EX013\"}", "login"},                            // no http status
                {"{\"httpStatus\":\"404\",\"exceptionCode\":\"EX013\"}", "none"},     // entity not found
        };
        NetworkSender sender = NetworkSender.getInstance();
        for (String[] c : cases) {
            // The queued login is cleared before each case, so a login left over from the case
            // before cannot make the next one pass.
            queue.deleteMessagesByTarget(NetworkSenderBase.LOGIN_TOKEN);
            sender.onSentFailedByServer(ResponseBody.create(MediaType.parse("application/json"), c[0]),
                    new SmallNetworkMessage("send_event", "{}".getBytes()));
            // Until.holds decides whether the login target showed up; false is read as no login
            // queued.
            boolean login = Until.holds(() -> queue.checkIfTargetExists(NetworkSenderBase.LOGIN_TOKEN));
            // The error body is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], login ? "login" : "none");
        }
    }
}
