/*
 * The current user's rank, plus the ranked list, which is empty by default.
 */
package com.weldeza.module.walk.data

data class CountryRankEntity(val cur_user_rank: UserRank, val all_user_rank: List<UserRank> = emptyList())
