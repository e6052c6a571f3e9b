/*
 * Builds a plain-text MIME message from the sender address in resources to every recipient and
 * sends it with JavaMail through the SMTP host and port in resources. The boolean result only
 * reports whether sending completed without a MessagingException.
 */
package com.britevan.relianceacoalerts.Classes;

import android.util.Log;

import com.britevan.relianceacoalerts.R;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * One e-mail to several recipients through the SMTP server of the settings. sendMail does network
 * I/O, so callers run it off the UI thread.
 */
public class AutoMail {

    private final String[] recipients;
    private final String subject;
    private final String body;

    public AutoMail(String[] recipients, String subject, String body) {
        this.recipients = recipients;
        this.subject = subject;
        this.body = body;
    }

    public boolean sendMail() {
        Properties properties = new Properties();
        properties.put("mail.smtp.host", RelianceACOApp.app.getString(R.string.smtp_host));
        // JavaMail reads these properties as strings, so the integer port resource is converted
        // first.
        properties.put("mail.smtp.port", String.valueOf(RelianceACOApp.app.getResources().getInteger(R.integer.smtp_port)));
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(properties));
            message.setFrom(new InternetAddress(RelianceACOApp.app.getString(R.string.smtp_sender)));
            // Each address is parsed separately; a malformed one throws AddressException, a
            // MessagingException, so nothing is sent and false is returned.
            InternetAddress[] addresses = new InternetAddress[recipients.length];
            for (int i = 0; i < recipients.length; i++) {
                addresses[i] = new InternetAddress(recipients[i]);
            }
            message.setRecipients(Message.RecipientType.TO, addresses);
            message.setSubject(subject);
            message.setText(body);
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            // The failure is only logged; the caller learns of it through the false result.
            Log.d("RACO Alerts ", "Sending mail failed: " + e.getMessage());
            return false;
        }
    }
}
