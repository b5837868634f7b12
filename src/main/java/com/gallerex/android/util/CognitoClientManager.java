/*
 * Holds process-wide Amazon Cognito objects. init builds a caching credentials provider for a
 * fixed identity pool and region, then a sync manager on top of that provider. getS3Client lazily
 * builds one S3 client from the provider. init must run before getInstance, which throws
 * otherwise, and before getS3Client, so the client is built from the provider that init creates.
 */
package com.gallerex.android.util;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.auth.IdentityChangedListener;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

public class CognitoClientManager {
    private static final String TAG = CognitoClientManager.class.getSimpleName();

    private static final String IDENTITY_POOL_ID = "us-east-1:00000000-0000-0000-0000-000000000000";
    private static final Regions REGION = Regions.US_EAST_1;
    private static CognitoSyncManager syncClient;
    protected static CognitoCachingCredentialsProvider credentialsProvider = null;
    private static AmazonS3Client amazonS3Client;

    public static void init(Context context) {
        // A non-null sync client marks init as done. Repeated calls keep the first provider and
        // manager and ignore the new context.
        if (syncClient != null) return;

        credentialsProvider =
                new CognitoCachingCredentialsProvider(context, IDENTITY_POOL_ID, REGION);

        credentialsProvider.registerIdentityChangedListener(new IdentityChangedListener() {
            @Override
            public void identityChanged(String oldIdentityId, String newIdentityId) {
            }
        });

        syncClient = new CognitoSyncManager(context, REGION, credentialsProvider);
    }

    public static CognitoSyncManager getInstance() {
        if (syncClient == null) {
            throw new IllegalStateException("CognitoSyncClientManager not initialized yet");
        }
        return syncClient;
    }

    public static CognitoCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }


    public static AmazonS3Client getS3Client(Context context) {
        // Built on the first call and reused afterward, keeping whatever credentials provider was
        // set at that moment.
        if (amazonS3Client == null) {
            amazonS3Client = new AmazonS3Client(getCredentialsProvider());
        }
        return amazonS3Client;
    }
}
