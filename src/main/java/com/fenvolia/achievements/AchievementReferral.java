/*
 * Holds a referral's UUID and date, with setters that return this so calls can be chained;
 * CloudSaveReferral stores it in the cloud save.
 */
package com.fenvolia.achievements;

import java.util.Date;
import java.util.UUID;

public class AchievementReferral
{
    private UUID id;

    public UUID getId() {
        return id;
    }

    public AchievementReferral setId(UUID id) {
        this.id = id;
        return this;
    }

    private Date date;

    public Date getDate() {
        return date;
    }

    public AchievementReferral setDate(Date date) {
        this.date = date;
        return this;
    }
}
