package com.esri.android.map;
