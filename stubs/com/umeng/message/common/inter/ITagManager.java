// Stands in for Umeng push: tag manager types.
package com.umeng.message.common.inter;

public interface ITagManager {

    class Result {
    }
}
