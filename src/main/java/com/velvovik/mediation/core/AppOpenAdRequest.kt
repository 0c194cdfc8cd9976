package com.velvovik.mediation.core

interface AppOpenAdRequest : AdRequest3
