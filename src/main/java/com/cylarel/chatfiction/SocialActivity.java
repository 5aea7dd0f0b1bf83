/*
 * Turns requests to share, invite or send feedback into Android intents and starts them. Each
 * public method hands its work to run as a Runnable, so the intent is built and started wherever
 * run executes it. Invitations and the Facebook link both build on the Play Store page formed from
 * the package name, and every intent goes through start.
 */
package com.cylarel.chatfiction;

import android.content.Intent;
import android.net.Uri;

/**
 * Sharing through plain Android intents: a post, an invitation by chooser, email, SMS or
 * Facebook, and feedback by email to support.
 */
public abstract class SocialActivity extends DDNAActivity
{
    public void share(final String post)
    {
        run(new Runnable()
        {
            @Override
            public void run()
            {
                startChooser(post);
            }
        });
    }

    public void inviteFriends()
    {
        run(new Runnable()
        {
            @Override
            public void run()
            {
                startChooser(getInvitation());
            }
        });
    }

    public void shareEmail()
    {
        run(new Runnable()
        {
            @Override
            public void run()
            {
                // SENDTO with a bare mailto: leaves the recipient empty, so only email apps answer
                // and the user chooses who gets it.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, getInvitation());
                start(intent);
            }
        });
    }

    public void shareSMS()
    {
        run(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                // SMS apps read the text from the sms_body extra; no EXTRA_TEXT is set here.
                intent.putExtra("sms_body", getInvitation());
                start(intent);
            }
        });
    }

    public void shareFacebook()
    {
        run(new Runnable()
        {
            @Override
            public void run()
            {
                // The store URL is encoded so its :, /, ? and = stay inside the sharer's u
                // parameter instead of breaking its query.
                start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(getStorePage()))));
            }
        });
    }

    public void sendFeedback(final String feedback)
    {
        run(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@studio.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Feedback");
                intent.putExtra(Intent.EXTRA_TEXT, feedback);
                start(intent);
            }
        });
    }

    private void startChooser(String text)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title lets the system show its default prompt over every app that accepts
        // plain text.
        start(Intent.createChooser(intent, null));
    }

    private void start(Intent intent)
    {
        // startActivity throws ActivityNotFoundException when no app handles the intent; catching
        // here keeps that from escaping the Runnable, leaving only a printed stack trace.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getStorePage()
    {
        // Built from the running package name, so each build links to its own store page.
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    private String getInvitation()
    {
        return "Come and play " + getString(R.string.app_name) + " with me! " + getStorePage();
    }
}
