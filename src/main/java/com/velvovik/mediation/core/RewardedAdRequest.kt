package com.velvovik.mediation.core

interface RewardedAdRequest : AdRequest3
