package com.gallerex.android.webview;

/**
 * What EventsWebViewClient asks of the screen that hosts its web view, one method per kind of link.
 */
public interface WebViewCallbacks {

    void leftHome();

    void loadHomePage();

    void reset();

    void downloadFile(String url);

    void scanQR(String url);

    void takePhoto(String url);

    void takeVideo(String url);

    /**
     * cameraAction is one of EventsWebViewClient.CAMERA_ACTION_PHOTO, _VIDEO or _BOTH.
     */
    void pickGallery(String url, int cameraAction);

    void switchEvent();

    void photoStream(String url);

    void playVideo(String url);

    void logOut();

    void saveToPhotoRoll(String url);

    void refreshFiles();

    void loadDirectories(String url);

    void loadNotificationPage();

    void loadProfilePage();

    void loadSpecificAttendee(int attendeeId, int eventId);

    void loadExternalLink(String url);

    void loadInternetRequiredLink(String url);

    void loadInterHtmlLink(String url);

    void loadPdf(String url);

    void openImage(String url);

    void openSafariLinks(String url);

    void loadSocialLink(String url);

    void homePageLogoClicked();

    void returnHome();

    void sendEmail(String url);

    void sendSms(String url);

    void makePhoneCall(String url);

    /**
     * Only a host that has the native schedule overrides this.
     */
    default void openScheduleScreen() {
    }
}
