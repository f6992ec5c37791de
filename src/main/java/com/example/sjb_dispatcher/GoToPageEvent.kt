package com.example.sjb_dispatcher

class GoToPageEvent(var data: Any?)
