package com.galberio.eventapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galberio.eventapp";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.0.3";
  public static final int VERSION_CODE = 404;
  public static final String CONTENT_AUTHORITY = "com.galberio.eventapp";
  // The base-URL setting: the system property eventapp.base_url points the API at another host.
  public static final String BASE_URL = System.getProperty("eventapp.base_url", "https://api2.eventhost.example");
  public static final String BASE_URL_V2 = BASE_URL + "/api/v2/";
  public static final String SSO_LOGIN_URL = "https://auth.eventhost.example/saml/client/sso";
  public static final String FORGOT_PASSWORD_URL = BASE_URL + "/password/remind/attendee";
  public static final String HTTPS_URL = "https://assets-private.eventhost.example";
  public static final String AMAZON_S3_BUCKET = "eventhost-production-assets.eventhost.example";
  public static final String HTTPS_ASSETS_URL = "https://s3.amazonaws.com/eventhost-production-assets.eventhost.example";
  public static final String HTTPS_ASSETS_URL_ALT = "https://eventhost-production-assets.s3.amazonaws.com";
  public static final String HTTPS_ASSETS_PRIVATE_URL = "https://eventhost-production-assets.s3.amazonaws.com";
  public static final String HTTPS_ASSETS_PRIVATE_URL_ALT = "https://assets-private.eventhost.example";
  public static final String HTTP_ASSETS_URL = "http://s3.amazonaws.com/eventhost-production-assets.eventhost.example";
  public static final String HTTP_ASSETS_URL_ALT = "http://eventhost-production-assets.s3.amazonaws.com";
  public static final String AMAZON_S3_BUCKET_ALT = "eventhost-production-assets";
  public static final String AMAZON_S3_PUBLIC_BUCKET = "eventhost-production-assets-public.eventhost.example";
  public static final String AMAZON_S3_PUBLIC_BUCKET_ALT = "eventhost-production-assets-public";
  public static final String HTTPS_ASSETS_PUBLIC_URL = "https://s3.amazonaws.com/eventhost-production-assets-public.eventhost.example";
  public static final String HTTP_ASSETS_PUBLIC_URL = "http://s3.amazonaws.com/eventhost-production-assets-public.eventhost.example";
  public static final String HTTPS_ASSETS_PUBLIC_URL_ALT = "https://eventhost-production-assets-public.s3.amazonaws.com";
  public static final String HTTP_ASSETS_PUBLIC_URL_ALT = "http://eventhost-production-assets-public.s3.amazonaws.com";
  public static final String GCP_URL = "https://storage.googleapis.com/develop-assets";
  public static final String AMAZON_APP_ARN = "arn:aws:sns:us-east-1:000000000000:app/GCM/EventHost_Android";
}
