/*
 * Queues outgoing network messages in the message database and drives a send loop whose steps
 * subclasses supply in sendNext. Entry points such as location, band update, login and refresh
 * token serialize a DTO with Gson into a message. Depending on the entry point, the message is
 * appended, replaces stored messages with the same target, or is added only when none is stored;
 * the send loop is then started on the thread pool unless isSending is already set. Send results
 * come back through onSentSucceed, which deletes the message and continues, and
 * onSentFailedByServer, which postpones or drops the message, may queue a login, and continues.
 * Failures also come back through onSentFailedByNetwork, which schedules the retry job, notifies
 * the listener and stops the loop. Login and refresh responses store tokens in the Configuration
 * singleton.
 */
package com.ixrevo.smokebeat.network;

import android.content.Context;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.gson.Gson;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.managers.RegistrationManager;
import com.ixrevo.network.NetworkManager;
import com.ixrevo.network.NetworkSender;
import com.ixrevo.services.model.BandDeviceInfoUpdateReq;
import com.ixrevo.services.model.LocationDTO;
import com.ixrevo.services.model.LoginDTO;
import com.ixrevo.services.model.LoginTokenResponseDTO;
import com.ixrevo.services.model.RefreshTokenDTO;
import com.ixrevo.services.model.RestfulError;
import com.ixrevo.smokebeat.MyApp;
import com.ixrevo.smokebeat.managers.RefreshTokenManager;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ixrevo.com.comutils.bluetooth.database.MessagesDBHelper;
import ixrevo.com.comutils.bluetooth.model.CommunicationType;
import ixrevo.com.comutils.bluetooth.model.Message;
import ixrevo.com.comutils.bluetooth.model.MessagePriority;
import ixrevo.com.comutils.bluetooth.model.SmallNetworkMessage;
import ixrevo.com.comutils.logger.Logger;

public abstract class NetworkSenderBase {

    private static final String ERROR_COGNITO_AUTHENTICATION_EXCEPTION = "EX020";
    private static final String ERROR_AUTHENTICATION_EXCEPTION = "EX017";
    private static final String ERROR_STATUS_UNAUTHORIZED = "401";
    private static final String ERROR_TOKEN_EXPIRED_EXCEPTION = "EX035";
    private static final String ERROR_ENTITY_NOT_FOUND_EXCEPTION = "EX013";
    private static final String ERROR_ACCESS_DENIED_EXCEPTION = "EX018";
    private static final String ERROR_COGNITO_SIGNUP_EXCEPTION = "EX019";
    private static final String ERROR_COGNITO_ACCESS_CODE_VERIFICATION_EXCEPTIO = "EX021";
    private static final String ERROR_INVALID_COGNITO_TOKEN_EXCEPTION = "EX022";
    private static NetworkSender instance;
    public static final String LOGIN_TOKEN = "login_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String SEND_LOCATION = "send_location";
    public static final String SEND_BAND_UPDATE = "band_update";
    /**
     * Upper limit checked in loginToken against a login message's attempt count.
     */
    public static final int LOGIN_ATTEMPTS = 5;
    private static final String TAG = "NetworkSender";

    /**
     * Set once the retry job has been built and scheduled; while non-null,
     * startSendingNetworkMessages and onSentFailedByNetwork do not schedule another.
     */
    protected Job mJob;
    protected FirebaseJobDispatcher firebaseJobDispatcher;
    /**
     * True while a send loop is running. startSendingIfIdle sets it and onSentFailedByNetwork
     * clears it, so a later start can begin a new loop.
     */
    protected volatile boolean isSending;
    protected ExecutorService mThreadExecutor;
    /**
     * Replaced by registerListenerAndStartSending and set to null after its error callback fires
     * in onSentFailedByNetwork.
     */
    protected INetworkRequestListener mListener;

    public NetworkSenderBase() {
        // The pool has one thread per core, so these tasks may run concurrently; a loop is started
        // only through startSendingIfIdle, which checks and marks isSending in one step.
        mThreadExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    /**
     * The thread name tells apart log lines written by different pool threads.
     */
    private String getTag() {
        return "NetworkSender , " +  Thread.currentThread().getName();
    }

    // Login and refresh-token messages carry credentials in their content
    private boolean isCredentialMessage(Message message) {
        return LOGIN_TOKEN.equals(message.getTarget()) || REFRESH_TOKEN.equals(message.getTarget());
    }

    /** Starts a send loop unless one is running. */
    protected synchronized void startSendingIfIdle(Context context) {
        // sendNext runs while this object's monitor is held, so a concurrent startSendingIfIdle or
        // hasNext on another thread waits until sendNext returns.
        if (!isSending) {
            isSending = true;
            sendNext(context);
        }
    }

    protected void addAndStartSending(final Context context, final Message message) {
        mThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d(getTag() , "addAndStartSending. Trying to add message to DB. " + message);
                boolean isAdded = addMessage(message, context);

                Logger.d(getTag() , "addAndStartSending. add message result (is message added ) = " + isAdded + " , isSending = " + isSending);

                // Started whatever the insert result, so messages already stored are still sent
                // when this insert fails.
                startSendingIfIdle(context);
            }
        });

    }

    protected void addUniqueAndStartSending(final Context context, final Message message) {
        mThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d(getTag() , "addAndStartSending. Trying to add message to DB. Message target : " + message.getTarget());

                boolean result = addUnique(message, context);

                Logger.d(getTag() , "addUniqueAndStartSending. add message result (is message added ) = " + result);


                    // As in addAndStartSending, the loop is started regardless of the insert
                    // result.
                    startSendingIfIdle(context);

            }
        });
    }

    public void startSendingNetworkMessages(Context context) {

        // Builds the dispatcher on first use and schedules the retry job only while mJob is null.
        if (mJob == null ) {
                if (firebaseJobDispatcher == null) {
                    firebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
                }

                mJob = createJob();

                Logger.d(getTag() , "scheduling retrier job ");
                firebaseJobDispatcher.schedule(mJob);

        }
    }

    public void registerListenerAndStartSending(Context context, NetworkSenderBase.INetworkRequestListener listener) {
        // Set before the loop starts. If a loop is already running, startSendingIfIdle does
        // nothing and that loop reports any network error to this new listener.
        mListener = listener;

        mThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d(getTag(), "Got listener and start resending");
                startSendingIfIdle(context);
            }
        });
    }

    /**
     * Subclasses send the next stored message. The loop continues only when onSentSucceed or
     * onSentFailedByServer call this again, and it stops in onSentFailedByNetwork.
     */
    protected abstract void sendNext(final Context context);

    /**
     * onErrorNetworkRequest is invoked from onSentFailedByNetwork, which then drops the listener.
     */
    public interface INetworkRequestListener {
        void onFinishRequests();

        void onErrorNetworkRequest();
    }

    public synchronized boolean hasNext(Context context) {
        // True when popMessage yields a NET message. It shares this object's lock with
        // startSendingIfIdle.
        return MessagesDBHelper.getInstance(context).
                popMessage(CommunicationType.NET) != null;
    }

    // Returns false only for entity-not-found errors; otherwise queues a new login
    private boolean errorHandling(RestfulError error) {
        Logger.d("Got error  - " + error.toString());
        String httpStatus = error.getHttpStatus();

        // A missing HTTP status also queues a login and then falls through to the final return
        // true.
        if (httpStatus == null) {
            createLogin(MyApp.instance);

        } else {

            if (error.getExceptionCode() != null) {
                String errorCode = error.getExceptionCode();
                Logger.d("Got error. Code =  " + errorCode);

                switch (errorCode) {
                    case ERROR_COGNITO_AUTHENTICATION_EXCEPTION: {
                        Logger.d("Got error. Code =  " + errorCode);
                        createLogin(MyApp.instance);
                        return true;
                    }
                    case ERROR_TOKEN_EXPIRED_EXCEPTION:
                    case ERROR_INVALID_COGNITO_TOKEN_EXCEPTION:
                        createLogin(MyApp.instance);
                        return true;
                    case ERROR_ENTITY_NOT_FOUND_EXCEPTION:
                        return false;

                    default:
                        // if not authenticated - re use keys to do login
                        createLogin(MyApp.instance);
                        return true;
                }
            } else {
                // exception code is null
                createLogin(MyApp.instance);
                return true;
            }
        }

        return true;
    }

    public void createLogin(Context context) {
        Logger.d("Creating login request");
        String username = Configuration.getInstance().getToken().getGeneratedAccessUser();
        String password = Configuration.getInstance().getToken().getGeneratedAccessKey();
        // equals is called on both values, so the generated user and key must be non-null. A login
        // is queued only when both are non-empty; otherwise the user is unregistered.
        if (!username.equals("") && !password.equals("")) {
            Logger.d("User keys exists. Try to add login request");

            LoginDTO loginDTO = new LoginDTO();
            loginDTO.setUsername(Configuration.getInstance().getToken().getGeneratedAccessUser());
            loginDTO.setPassword(Configuration.getInstance().getToken().getGeneratedAccessKey());
            String loginResourceJSON = new Gson().toJson(loginDTO);
            // Content is the Gson JSON of the DTO encoded with the platform default charset.
            // loginToken decodes it the same way.
            SmallNetworkMessage loginMessage = new SmallNetworkMessage(LOGIN_TOKEN, loginResourceJSON.getBytes(), MessagePriority.HIGH);
            // Adding only when no message with this target is stored means repeated auth errors do
            // not pile up login messages.
            addIfNotExists(loginMessage, context);
        }
        else {
            Logger.d("No username or password. Unregistring user");
            RegistrationManager.INSTANCE.unregisterUser();
        }

    }

    public void sendBandInfoUpdate(Context context, BandDeviceInfoUpdateReq req) {
        String dataJSON = new Gson().toJson(req);
        addUniqueAndStartSending(context, new SmallNetworkMessage(SEND_BAND_UPDATE, dataJSON.getBytes()));
    }


    protected void loginToken(Context context, final Message message) {

        int attempts = message.getAttemptsCount();
        Logger.d("send loginToken - Attempt number : " + attempts + " , messageId = " + message.getId());
        // A count of 5 still sends a login, while 6 or more unregisters the user and returns
        // without sending.
        if (attempts > LOGIN_ATTEMPTS) {
            Logger.d("send loginToken - More than 5 attempts. Throw user to registration screen");
            RegistrationManager.INSTANCE.unregisterUser();
            return;
        }

        Gson gson = new Gson();
        String json = new String(message.getContent());
        LoginDTO login = gson.fromJson(json, LoginDTO.class);

        NetworkManager.getInstance().getSecurityApiWrapper().sendLogin(login, new Callback<LoginTokenResponseDTO>() {
            @Override
            public void onResponse(Call<LoginTokenResponseDTO> call, Response<LoginTokenResponseDTO> response) {
                if (response.isSuccessful()) {
                    Configuration.getInstance().getToken().setAccessToken(response.body().getAccessToken());
                    Configuration.getInstance().getToken().setIdToken(response.body().getIdToken());
                    Configuration.getInstance().getToken().setRefreshToken(response.body().getRefreshToken());
                    // With the new tokens stored, refresh scheduling starts and postponed NET
                    // messages are made due again. After that, the login message is deleted and
                    // the loop continues.
                    RefreshTokenManager.getInstance().startRefreshTokenSending(MyApp.instance);
                    MessagesDBHelper.getInstance(MyApp.instance).resetNextAttempt(CommunicationType.NET);
                    onSentSucceed(context,null,message);
                } else {
                    // A non-2xx reply goes to server-failure handling, where an error body can
                    // queue another login.
                    onSentFailedByServer(response.errorBody(), message);
                }
            }

            @Override
            public void onFailure(Call<LoginTokenResponseDTO> call, Throwable t) {
                onSentFailedByNetwork(message, t);
            }
        });


    }


    /**
     * Queued with HIGH priority through addUniqueAndStartSending, so it replaces any refresh
     * message still stored.
     */
    public void refreshToken(Context context) {
        RefreshTokenDTO refreshToken = new RefreshTokenDTO();
        refreshToken.refreshToken(Configuration.getInstance().getToken().getRefreshToken());
        String json = new Gson().toJson(refreshToken);
        SmallNetworkMessage refreshTokenNetworkMessage = new SmallNetworkMessage(REFRESH_TOKEN, json.getBytes(), MessagePriority.HIGH, false);
        addUniqueAndStartSending(context, refreshTokenNetworkMessage);
    }

    protected void sendRefreshTokenRequest(final Context context, final Message message) {
        Logger.d("sendRefreshTokenRequest");
        RefreshTokenDTO refreshToken = new RefreshTokenDTO();
        // The token is read from the configuration at send time, not from the queued message
        // content, so the latest stored value is sent.
        refreshToken.setRefreshToken(Configuration.getInstance().getToken().getRefreshToken());

        NetworkManager.getInstance().getSecurityApiWrapper().sendRefreshToken(refreshToken, new Callback<LoginTokenResponseDTO>() {
            @Override
            public void onResponse(Call<LoginTokenResponseDTO> call, Response<LoginTokenResponseDTO> response) {
                if (response.isSuccessful()) {

                    // Each token is overwritten only when the response carries it, so a reply that
                    // omits the refresh token keeps the stored one.
                    if (response.body().getRefreshToken() != null)
                        Configuration.getInstance().getToken().setRefreshToken(response.body().getRefreshToken());
                    else
                        Logger.d("getRefreshToken = null");

                    if (response.body().getIdToken() != null)
                        Configuration.getInstance().getToken().setIdToken(response.body().getIdToken());
                    else
                        Logger.d("getIdToken = null");

                    if (response.body().getAccessToken() != null)
                        Configuration.getInstance().getToken().setAccessToken(response.body().getAccessToken());
                    else
                        Logger.d("getAccessToken = null");

                    onSentSucceed(context, null, message);

                    Logger.d("sendRefreshTokenRequest Succeed");

                } else {
                    onSentFailedByServer(response.errorBody(), message);
                }
            }

            @Override
            public void onFailure(Call<LoginTokenResponseDTO> call, Throwable t) {
                onSentFailedByNetwork(message, t);
            }
        });
    }

    /**
     * The message is removed so it is not sent again, and the loop moves on to the next one.
     */
    private void failedWithoutRetry(Context context, Message message, ResponseBody errorBody) {
        MessagesDBHelper.getInstance(context).deleteMessage(message);
        Logger.d(getTag() , "failed on refresh token. NOT sending again and send next message");
        sendNext(context);
    }

    public boolean addMessage(Message message, Context context) {
        // Any insert result above -1 counts as added.
        return MessagesDBHelper.getInstance(context).insert(message) > -1;
    }

    public boolean addUnique(Message message, Context context) {
        String target = message.getTarget();
        // Removes every stored message with this target first, so only the new one stays queued.
        MessagesDBHelper.getInstance(context).deleteMessagesByTarget(target);
        return addMessage(message,context);
    }

    public boolean addIfNotExists(Message message,Context context) {
        String target = message.getTarget();

        boolean contains = MessagesDBHelper.getInstance(context).
                checkIfTargetExists(target);
        // The add and loop start happen on the pool through addAndStartSending.
        if (!contains) {
            Logger.d(getTag() ,"Dont Have message from type " + target + " , adding");
            addAndStartSending(context,message);
        }
        else
            Logger.d(getTag() , "Already Have message from type " + target + " , not adding");
        // Returns true whether or not the message was added.
        return true;
    }

    protected void onSentSucceed(final Context context, final File file, final Message message) {
        mThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d(getTag() , "onSentSucceed. Message was sent successfully : " + message);

                // Content is logged for every target except login and refresh, whose content holds
                // credentials.
                if (message.getContent() != null && !isCredentialMessage(message)) {
                    Logger.d(getTag() , "onSentSucceed. Message Content: " + new String(message.getContent()), false);
                }

                if (file != null) {
                    // A file, when given, belongs to the sent message and is removed only after
                    // success.
                    file.delete();
                }

                MessagesDBHelper.getInstance(context).deleteMessage(message);
                Logger.d(getTag() , "onSentSucceed - Trying to send next message");

                // Continuing here keeps isSending true, so the loop carries on without a new
                // start.
                sendNext(context);
            }
        });

    }

    public void sendLocation(double lat, double lon, final Date timeStamp) {
        final LocationDTO data = new LocationDTO();
        data.setLat(lat);
        data.setLon(lon);
        data.setTime(timeStamp);

        Gson gson = new Gson();
        String locationJson = gson.toJson(data, LocationDTO.class);
        byte[] content = locationJson.getBytes();
        SmallNetworkMessage message = new SmallNetworkMessage(SEND_LOCATION, content);

        // Each fix becomes its own message; unlike band updates, earlier locations are not
        // replaced.
        addAndStartSending(MyApp.instance, message);
    }

    protected void onSentFailedByNetwork(final Message message, final Throwable t) {
        mThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d(getTag() , "onSentFailedByNetwork. Failed To Send message : " + message);
                if (t != null)
                    Logger.d(getTag() , "onSentFailedByNetwork. Exception is : " + t.toString());

                // Schedules the retry job, whose service calls registerListenerAndStartSending to
                // resume the loop once a network is available.
                if (mJob == null) {
                    startSendingNetworkMessages(MyApp.instance);
                }

                if (message.getContent() != null && !isCredentialMessage(message)) {
                    Logger.d(getTag() , "onSentFailedByNetwork. Message Content: " + new String(message.getContent()), false);
                }

                if (mListener != null) {
                    // Tells the job service to finish and reschedule, and the listener is then
                    // cleared so it is notified once.
                    mListener.onErrorNetworkRequest();
                    mListener = null;
                }

                // Ends the loop; the failed message stays stored for the next loop.
                isSending = false;
            }
        });


    }

    protected void onSentFailedByServer(final ResponseBody errorBody,final Message message) {
        mThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Without an error body the message is left as stored, and no login is queued.
                if (errorBody != null) {
                    // Retryable messages are postponed to their next attempt time; others are
                    // dropped. This comes first, so a login queued below that succeeds at once
                    // makes the postponed message due again.
                    if (message.getShouldRetry()) {
                        MessagesDBHelper.getInstance(MyApp.instance).updatedNextAttempt(message);
                    }
                    else {
                        MessagesDBHelper.getInstance(MyApp.instance).deleteMessage(message);
                    }
                    // Parses the body and may queue a login before the loop continues.
                    createAndHandleError(errorBody, message);
                    Logger.d(getTag() , "onSentFailedByServer. " + errorBody.byteStream());
                }

                // The loop continues after a server error; only network failures stop it.
                sendNext(MyApp.instance);
            }
        });
    }

    private void createAndHandleError(ResponseBody errorBody, Message message) {

        if (errorBody != null) {
            RestfulError error = null;
            try {
                // Parse failures and a null result are both absorbed here, so a malformed body
                // only skips error handling.
                error = new Gson().fromJson(errorBody.charStream(),RestfulError.class);
                if (error != null) {
                    Logger.d("Error on target :" + message.getTarget());
                    errorHandling(error
                    );
                }
            } catch (Exception e) {
                Logger.d("Exception on parsing error from server : " + e.getMessage());
            }

        }
        }


    private Job createJob() {
        Logger.d(getTag() ,"create retirer job ");
        // The job uses the single tag "retrier" and replaces any current one. It persists across
        // reboots and runs once, 10 to 20 seconds after scheduling, when any network is connected.
        // When the service asks to reschedule, exponential backoff applies.
        return firebaseJobDispatcher.newJobBuilder()
                .setLifetime(Lifetime.FOREVER)
                .setService(NetworkSchedulerJobService.class)
                .setTag("retrier")
                .setReplaceCurrent(true)
                .setRecurring(false)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setTrigger(Trigger.executionWindow(10, 20))
                .build();
    }


}
