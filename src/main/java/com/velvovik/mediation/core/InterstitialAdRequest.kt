package com.velvovik.mediation.core

interface InterstitialAdRequest : AdRequest3
