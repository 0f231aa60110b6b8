/*
 * Plain holder for a user id, an FCM id and four onboarding and notification flags, with a getter
 * and setter for each field.
 */
package com.solletor.newsmix.datamodals;

public class SharedPreferenceEntry {
    /**
     * Both ids are stored exactly as given; null is not checked.
     */
    private String userId,fcmId;
    private boolean isWalkThroughDone,isDataCollected,isCategorySelected,isAllowNotification;

    /**
     * The four booleans come in the order walkthrough, data collected, category selected, allow
     * notification; swapping two still compiles, so keep callers in this order.
     */
    public SharedPreferenceEntry(String userId,String fcmId,boolean isWalkThroughDone,boolean isDataCollected,boolean isCategorySelected,boolean isAllowNotification){
        this.userId = userId;
        this.fcmId = fcmId;
        this.isWalkThroughDone = isWalkThroughDone;
        this.isDataCollected = isDataCollected;
        this.isCategorySelected = isCategorySelected;
        this.isAllowNotification = isAllowNotification;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFcmId() {
        return fcmId;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }

    /**
     * Boolean getters use the is prefix and setters drop it, for example setWalkThroughDone.
     */
    public boolean isWalkThroughDone() {
        return isWalkThroughDone;
    }

    public void setWalkThroughDone(boolean walkThroughDone) {
        isWalkThroughDone = walkThroughDone;
    }

    public boolean isDataCollected() {
        return isDataCollected;
    }

    public void setDataCollected(boolean dataCollected) {
        isDataCollected = dataCollected;
    }

    public boolean isCategorySelected() {
        return isCategorySelected;
    }

    public void setCategorySelected(boolean categorySelected) {
        isCategorySelected = categorySelected;
    }

    public boolean isAllowNotification() {
        return isAllowNotification;
    }

    public void setAllowNotification(boolean allowNotification) {
        isAllowNotification = allowNotification;
    }
}
