package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.configuration.GeneralConfig;
import com.ixrevo.configuration.UserConfig;
import com.ixrevo.managers.ConfigManager;
import com.ixrevo.network.NetworkManager;
import com.ixrevo.services.model.ConfigDataRequestDTO;
import com.ixrevo.services.model.ConfigDataResponseDTO;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The daily configuration from the server overrides the user's own choices, as NetworkSender applies it. */
@RunWith(AppTestRunner.class)
public class ConfigFromServerTest {
    @Test
    public void serverConfigurationOverridesLocalChoices() throws Exception {
        UserConfig user = Configuration.getInstance().getUserConfig();
        user.storeUserGoal(20f);
        user.storeShowDailyTip(true);
        user.storeShowGoalTip(false);
        ConfigDataResponseDTO body = new Gson().fromJson("{\"conf\":{\"log\":false,\"sendpds\":true,"
                + "\"afterCigQuestionEn\":true,\"afterCigQuestionState\":false},"
                + "\"serfConfiguration\":{\"dailyTip\":false},\"externalGoal\":12,\"required\":0}", ConfigDataResponseDTO.class);

        GeneralConfig general = Configuration.getInstance().getGenerealConfig();
        general.setConfigData(MyApp.instance, body.getConf());
        Configuration.getInstance().getSurfConfig().setSurfData(body.getSerfConfiguration());
        user.storeExternalGoal(body.getExternalGoal());
        user.storeNumOfCigs(body.getRequired());

        assertTrue(general.getPDS());
        assertFalse(general.showQuestionToUser());  // the physician turned the question off
        general.loadDataFromPrefs(MyApp.instance);  // as at the next start
        assertFalse(general.showQuestionToUser());
        assertFalse(user.isShowDailyTip());          // the server's switch wins and is locked
        assertFalse(user.isEnableShowDailyTip());
        assertFalse(user.isShowGoalTip());           // no server value: the user's own choice
        assertTrue(user.isEnableShowGoalTip());
        assertTrue(user.getDefineByPhisician());
        assertEquals(12, user.getUserActualGoal());  // the physician's goal over the user's 20
        user.setNumOfCigs(100);                      // required 0: raw data for the first 100 cigarettes
        assertTrue(user.shouldSendDataToServer());
        user.setNumOfCigs(101);
        assertFalse(user.shouldSendDataToServer());

        // the daily data request can't reach the server: its listeners hear of a daily data failure
        List<String> heard = new CopyOnWriteArrayList<>();
        ConfigManager.setListener((ConfigManager.IConfigListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ConfigManager.IConfigListener.class}, (proxy, method, args) -> heard.add(method.getName())));
        NetworkManager.getInstance().setBaseUrl("http://127.0.0.1:9/ixrevo/api/v1.0/");
        ConfigManager.getInstance().getDailyData(new ConfigDataRequestDTO());
        assertTrue(Until.holds(() -> !heard.isEmpty()));
        assertEquals("[onFailedDailyData]", heard.toString());
    }
}
