// Stand-in for Facebook Account Kit's account (the service was shut down; see AccountKit).
package com.facebook.accountkit;

public final class Account {
    private final String id;
    private final PhoneNumber phoneNumber;

    Account(String id, String phoneNumber) {
        this.id = id;
        this.phoneNumber = new PhoneNumber(phoneNumber);
    }

    public String getId() {
        return id;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    /** Prints as the number with its country code. */
    public static final class PhoneNumber {
        private final String number;

        PhoneNumber(String number) {
            this.number = number;
        }

        @Override
        public String toString() {
            return number;
        }
    }
}
