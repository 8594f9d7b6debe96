package com.nornenix.view.roundimageview;
