package com.dalnolor.leaf

import com.dalnolor.root.model.AppDetail

/** An installed app on the split-tunneling screen; checked while it goes through the VPN, i.e. is not in the blacklist. */
class AppItem(val info: AppDetail, var checked: Boolean)
