// Stand-in for the com.like (LikeButton library) OnLikeListener, a library not served here.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
