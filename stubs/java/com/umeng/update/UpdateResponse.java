// Stand-in for Umeng's UpdateResponse (the update offered). There is never an update here, so none is made.
package com.umeng.update;

public class UpdateResponse {
}
