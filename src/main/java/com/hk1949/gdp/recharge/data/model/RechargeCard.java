/*
 * Holds one recharge card as exchanged with the server: an id, a key, a value, a deadline and a
 * picture URL, each with a plain getter and setter. It implements Serializable, and every field is
 * a reference type, so unset fields are null rather than 0.
 */
package com.hk1949.gdp.recharge.data.model;

import java.io.Serializable;

public class RechargeCard implements Serializable {
    private String cardId;
    private String cardKey;
    private Integer cardValue;
    private Long cardDeadline;
    private String cardPicURL;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardKey() {
        return cardKey;
    }

    public void setCardKey(String cardKey) {
        this.cardKey = cardKey;
    }

    public Integer getCardValue() {
        return cardValue;
    }

    public void setCardValue(Integer cardValue) {
        this.cardValue = cardValue;
    }

    public Long getCardDeadline() {
        return cardDeadline;
    }

    public void setCardDeadline(Long cardDeadline) {
        this.cardDeadline = cardDeadline;
    }

    public String getCardPicURL() {
        return cardPicURL;
    }

    public void setCardPicURL(String cardPicURL) {
        this.cardPicURL = cardPicURL;
    }
}
