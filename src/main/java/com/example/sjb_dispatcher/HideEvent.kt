package com.example.sjb_dispatcher

class HideEvent {}
