// Stand-in for the social sign-in SDK's ApiError (an error answer from the social network's API).
package com.social.facebook;

public class ApiError extends RuntimeException {

    public ApiError(String message) {
        super(message);
    }
}
