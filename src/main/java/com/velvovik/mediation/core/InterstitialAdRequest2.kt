package com.velvovik.mediation.core

interface InterstitialAdRequest2 : AdRequest3
