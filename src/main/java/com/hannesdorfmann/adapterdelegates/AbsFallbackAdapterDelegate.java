package com.hannesdorfmann.adapterdelegates;

import android.support.annotation.NonNull;

/**
 * An adapter delegate which can be used as fallback adapter delegate.
 * <p>
 * The difference to a normal adapter delegate is that {@link #isForViewType(Object, int)}
 * method will always return {@code true}. You could see this adapter delegate as adapter delegate
 * that uses the "default" layout for your items.
 *
 * @param <T> The type of the underlying datasource. (E.g. List<Object> datasource) Ensure, that you
 * will check if the object is the correct data type before you access the data in your
 * delegates
 * @see #isForViewType(Object, int)
 */
public abstract class AbsFallbackAdapterDelegate<T> extends AbsAdapterDelegate<T> {

  public AbsFallbackAdapterDelegate() {
    // The highest usable view type, kept one below MAX_VALUE so it is unlikely to clash with the
    // view types of regular delegates.
    super(Integer.MAX_VALUE - 1);
  }

  /**
   * Matches every item, so it must only be consulted after every specific delegate has declined.
   */
  @Override
  public boolean isForViewType(@NonNull Object items, int position) {
    return true;
  }

}
