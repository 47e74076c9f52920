/*
 * Reads incoming SMS broadcasts and acts only on messages whose first part comes from
 * SMS_SEND_NUMBER. It joins every digit of that body into one int and passes it to the
 * CertificationActivity set through setActivity. Messages from other senders, and bodies with no
 * parsable number, change nothing.
 */
package com.dorvivia.mobilecontact.activity.member;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 인증 SMS 메시지를 수신하는 브로드 케스트 리시버
 *
 */
public class CertificationSMSReceiver extends BroadcastReceiver {
    /**
     * The only sender address whose messages are read.
     */
    private static final String SMS_SEND_NUMBER = "025550100";
    private static final String KEY_PDUS = "pdus";

    private CertificationActivity mCertificationActivity;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The "pdus" extra holds one raw PDU byte array per message part.
                Object[] pdus = (Object[]) bundle.get(KEY_PDUS);
                final SmsMessage[] smsMessage = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    smsMessage[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }

                // Only the first part's sender and body are used, so digits in later parts of a
                // multi-part message are not read.
                String smsNumber = smsMessage[0].getOriginatingAddress();
                String smsMsg = smsMessage[0].getMessageBody();

                if (SMS_SEND_NUMBER.equals(smsNumber)) {
                    // 메시지 본문에서 숫자만 추출
                    Matcher matcher = Pattern.compile("[0-9]").matcher(smsMsg);
                    StringBuilder builder = new StringBuilder();
                    while (matcher.find()) {
                        builder.append(matcher.group());
                    }

                    // 숫자를 Setting
                    try {
                        // parseInt throws when there are no digits or the number passes the int
                        // range, e.g. eleven digits; the exception is caught and the field is left
                        // as it was.
                        mCertificationActivity.setCertificationNumber(Integer.parseInt(builder.toString()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 해당 리시버를 가지고 있는 액티비티를 설정한다. 액티비티의 메서드를 접근하기 위하여 사용함.
     *
     * @param certificationActivity
     */
    public void setActivity(CertificationActivity certificationActivity) {
        // Must be called before the receiver is registered, since onReceive calls this activity
        // directly.
        mCertificationActivity = certificationActivity;
    }

}
