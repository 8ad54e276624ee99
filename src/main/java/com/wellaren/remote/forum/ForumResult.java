/*
 * A generic holder filled field by field; ForumManager.getStatistics leaves data null when the
 * answer has no statistics.
 */
package com.wellaren.remote.forum;

/** A forum server's answer: whether it succeeded, its message on failure, and its data. */
public final class ForumResult<T>
{
    public boolean success;
    public String message;
    public T data;
}
