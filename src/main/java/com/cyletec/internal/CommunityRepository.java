package com.cyletec.internal;

import com.cyletec.model.domain.campaign.Community;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * Communities the user can join or leave.
 */
public interface CommunityRepository {

    Single<List<Community>> getCommunities();

    Completable joinCommunity(String communityId);

    Completable leaveCommunity(String communityId);
}
