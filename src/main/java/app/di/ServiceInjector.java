package app.di;

import sms.receiver.ConnectionReceiver;

import com.prirara.chat.sms.domain.receivers.MmsReceiver;
import com.prirara.chat.sms.domain.receivers.NotificationBroadcastReceiver;
import com.prirara.chat.sms.domain.receivers.SmsReceiver;
import com.prirara.chat.sms.domain.services.AiService;
import com.prirara.chat.sms.domain.services.DeclineCallBySendingMessageService;
import com.prirara.chat.sms.domain.services.FloatingChatService;
import com.prirara.chat.sms.domain.services.MessagePostProcessService;
import com.prirara.chat.sms.domain.services.PullStatusService;
import com.prirara.chat.sms.domain.services.PushStatusService;
import com.prirara.chat.sms.domain.services.TimeChangeService;
import com.prirara.chat.sms.domain.services.TutorialService;
import com.prirara.chat.sms.domain.services.ValidateService;
import com.prirara.chat.sms.domain.services.VerifyService;
import com.prirara.chat.sms.domain.workers.LaunchActivityWorker;

import app.di.providers.ViewModelModule;

/**
 * main interface to inject services
 */
public interface ServiceInjector {

    /**
     * Does injection on the time change service
     *
     * @param instance TimeChangeService instance
     */
    void injectTimeChangeService(TimeChangeService instance);

    /**
     * Does injection on the ai service
     *
     * @param instance AiService instance
     */
    void injectAiService(AiService instance);

    /**
     * Does injection on the code validation service
     *
     * @param instance ValidateService instance
     */
    void injectValidateService(ValidateService instance);

    /**
     * Does injection on the sending message to decline a call service
     *
     * @param instance DeclineCallBySendingMessageService instance
     */
    void injectDeclineCallService(DeclineCallBySendingMessageService instance);

    /**
     * Does injection on the mms message receiver
     *
     * @param instance MmsReceiver instance
     */
    void injectMmsReceiver(MmsReceiver instance);

    /**
     * Does injection on the sms message receiver
     *
     * @param instance SmsReceiver instance
     */
    void injectSmsReceiver(SmsReceiver instance);

    /**
     * Does injection on the tutorial service
     *
     * @param instance TutorialService instance
     */
    void injectTutorialService(TutorialService instance);

    /**
     * Does injection on the floating chat service
     *
     * @param instance FloatingChatService instance
     */
    void injectFloatingChatService(FloatingChatService instance);

    /**
     * Does injection on the launch activity worker
     *
     * @param instance LaunchActivityWorker instance
     */
    void injectLaunchActivityWorker(LaunchActivityWorker instance);

    /**
     * Does injection on the message connection receiver
     *
     * @param instance ConnectionReceiver instance
     */
    void injectMessageHelper(ConnectionReceiver instance);

    /**
     * Does injection on the notification broadcast receiver
     *
     * @param instance NotificationBroadcastReceiver instance
     */
    void injectNotificationReceiver(NotificationBroadcastReceiver instance);

    /**
     * Does injection on the push status service
     *
     * @param instance PushStatusService instance
     */
    void injectPushStatusService(PushStatusService instance);

    /**
     * Does injection on the verify service
     *
     * @param instance VerifyService instance
     */
    void injectVerifyService(VerifyService instance);

    /**
     * Does injection on the pull status service
     *
     * @param instance PullStatusService instance
     */
    void injectPullStatusService(PullStatusService instance);

    /**
     * Does injection on the message post process service
     *
     * @param instance MessagePostProcessService instance
     */
    void injectMessagePostProcessService(MessagePostProcessService instance);

    /**
     * Service injector factory
     */
    abstract class Factory {
        /**
         * Each call builds a new ServiceInjectorComponent with fresh providers. Code that needs
         * one shared injector must keep the returned object rather than calling this again. Both
         * arguments are required by build().
         */
        public static ServiceInjector create(
                AppComponent appComponentParam,
                ViewModelModule vmModuleParam) {

            return ServiceInjectorComponent.builder()
                    .appComponent(appComponentParam)
                    .module(vmModuleParam)
                    .build();
        }
    }
}
