/*
 * Groups the callback interfaces that background work uses to hand results back to its caller.
 * Most pair an onSuccess carrying the result with an onError; some add onUnauthorized or onStart,
 * and a few offer only a success or click method, so their callers never hear of failure.
 * TransportTask drives two of them, ResponseListener and AllChildsListener. They get the response
 * body on success. They get onError(null) when no accepted status came back, or the exception's
 * message when a callback threw.
 */
package com.zenneno.tracker.listeners;

import com.zenneno.tracker.models.Authorization;
import com.zenneno.tracker.models.VWeetContact;

import java.util.ArrayList;

public class CustomListener {
    /**
     * Reports a tap by its position index in the list; there is no failure path.
     */
    public interface ListItemListener {
        void onItemClick(int position);
    }

    public interface LocationUpdateListener {
        void onSuccess(Boolean isChecked);

        void onError();
    }

    public interface UserListener {
        void onSuccess(VWeetContact weetContact);

        void onError();

        void onUnauthorized();
    }

    public interface CloseImageListener
    {
        void onImageClosed(int position);
    }

    public interface ForgotPasswordListener {
        void onSuccess(String response);

        void onError();
    }

    public interface LocationListener {
        void onSuccess(String address);

        void onError();
    }

    public interface TagListener {
        void onSuccess(boolean success);

        void onError();
    }

    public interface TagDeleteListener {
        void onSuccess(long id);

        void onError();
    }

    /**
     * Carries a single flag for whether everything is now checked, so callers must handle both
     * true and false.
     */
    public interface CheckedSelcetionListener {
        void onAllChecked(boolean isChecked);
    }

    /**
     * Unlike the no-argument onError variants, the error side here gets a message string.
     */
    public interface LogoutListener {
        void onSuccess(String response);

        void onError(String errorMsg);
    }

    public interface vWeetContactListener {
        void onSuccess(ArrayList<VWeetContact> VWeetContact);

        void onError(String errorMsg);
    }

    /**
     * In TransportTask the errorMsg is null when the request got no accepted status code, and is
     * an exception message only when the success callback itself threw.
     */
    public interface ResponseListener {
        void onSuccess(String response);

        void onError(String errorMsg);
    }

    public interface LogInListener {
        void onSuccess(Authorization auth);

        void onUnauthorized();

        void onError(String errorMsg);
    }

    public interface AddNewReminderListener {
        void onSuccess(boolean isSuccess);

        void onError();
    }

    /**
     * Used by GetAllChildsTask and childPickDropTask with the same null-or-message error contract
     * as ResponseListener, only with a different parameter name.
     */
    public interface AllChildsListener {
        void onSuccess(String res);

        void onError(String error);
    }

    /**
     * Success-only: the selected value arrives as a long and no error method exists.
     */
    public interface GroupSelectorListener {
        void onSuccess(long val);
    }

    public interface FacebookAuthoriseListener {
        void onSuccess(String response);

        void onUnauthorized();

        void onError(String errorMsg);
    }

    public interface SignupListener {
        void onSuccess(String response);

        void onUnauthorized();

        void onError(String errorMsg);
    }

    public interface VersionUpgradeListener {
        void onSuccess(boolean isUpgraded);
    }

    public interface ListListener {

        void onSuccess(String response);
    }

    public interface AttendancePostListener {

        void onSuccess(String response);

        void onError(String error);
    }

    /**
     * Has a separate onStart beside success and error, so an implementer can react before the
     * outcome is known.
     */
    public interface DeleteEventListener
    {
        void onStart();
        void onSuccess();
        void onError();
    }

    public interface ContactSearchListener {

        void onSuccess(ArrayList<VWeetContact> list);
        void onError();
    }

    public interface VWeetSendListener {

        void onSuccess(boolean isSuccess);
        void onError();
    }

    public interface ContactUsListener {

        void onSuccess(boolean isSuccess);
        void onError();
    }

    /**
     * Success carries four values, but failure carries only the message id, so a caller can tie a
     * failed send back to its own message.
     */
    public interface ChatDetailListener {

        void onSuccess(String Id,String claimsUserID,long messageID,int messageStatus);
        void onError(long messageId);
    }

    public interface NewMessageSendListener {

        void onSuccess(String messageId);
        void onError();
    }

    public interface MessageReadListener {

        void onSuccess(String messageId);
        void onError();
    }

    public interface MessageStatusTaskListener {

        void onSuccess(String response);
        void onError();
    }

    public interface WallItemDeleteListener {

        void onSuccess(boolean isSuccess);
        void onError();
    }

    /**
     * Delivers the response as raw bytes rather than a string.
     */
    public interface GetRecordedVWeetListener {

        void onSuccess(byte[] response);
        void onError();
    }

    public interface GPSListener {

        void onSuccess();
        void onError();
    }

}
